-- The start script: one view with a line of text on the root view.
local AppSystem = luajava.bindClass("com.AppSystem")
local root = AppSystem:appGetRootView()
local view = luajava.newInstance("com.UIViewGroup", AppSystem:appGetWidth(), 120)
local cell = luajava.newInstance("com.UIDrawCell", view)
view:groupSetDrawCell(cell)
cell:DrawString("Hello from Lua", 20, 40, 32, 0x2050c0, 0)
root:groupAddChild(view, -1, 0, 100)
print("main.lua started")

-- every touch: 0 leaves the touch unhandled
function android_event_point(id, action, x, y)
  return 0
end

function android_enevt_click(id)
  print("click", id)
end
