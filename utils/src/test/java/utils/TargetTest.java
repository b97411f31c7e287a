/*
 * Tests two generators against a temporary folder: each test creates empty files through root,
 * runs the generator's main on the folder path, then reads the output and compares the listed
 * entries as unordered sets, so order and quoting don't matter.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TargetTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File root(String... files) throws Exception {
		File root = folder.getRoot();
		for (String name : files) {
			File f = new File(root, name);
			// Nested names such as "sub/b.luac" need their parent directory before the file can be
			// created.
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		return root;
	}

	private static Set<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}

	/**
	 * Splits on commas, trims, drops blanks and strips double quotes, so "\"sub\", " yields {sub}.
	 */
	private static Set<String> entries(String list) {
		Set<String> s = new HashSet<String>();
		for (String e : list.split(","))
			if (!e.trim().isEmpty())
				s.add(e.trim().replace("\"", ""));
		return s;
	}

	@Test
	public void targetToFileListsRelativeDirsAndLuaFiles() throws Exception {
		File root = root("a.lua", "sub/b.luac", "c.txt", "d.sq3");
		TargetToFile.main(new String[] { root.getPath() });
		String text = new String(Files.readAllBytes(new File(root, Config.fileName).toPath()), "UTF-8");
		String[] lines = text.split("\r\n");
		// Exactly two CRLF-separated lines, dir= then file=; c.txt must be absent while d.sq3 is
		// listed.
		assertEquals(2, lines.length);
		assertEquals(set("sub"), entries(lines[0].substring("dir=".length())));
		assertEquals(set("a.lua", "sub/b.luac", "d.sq3"), entries(lines[1].substring("file=".length())));
	}

	@Test
	public void targetToJavaWritesRelativeListsAsJava() throws Exception {
		File root = root("a.lua", "sub/b.luac", "c.txt");
		TargetToJava.main(new String[] { root.getPath() });
		assertFalse(new File(root, Config.fileName).exists());
		String text = new String(Files.readAllBytes(new File(root, "Common.java").toPath()), "UTF-8");
		// 21 and 22 are the marker lengths; dirs ends at the first "};", files at the last.
		String dirs = text.substring(text.indexOf("dirs = new String[] {") + 21, text.indexOf("};"));
		String files = text.substring(text.indexOf("files = new String[] {") + 22, text.lastIndexOf("};"));
		assertEquals(set("sub"), entries(dirs));
		assertEquals(set("a.lua", "sub/b.luac"), entries(files));
	}
}
