/*
 * Walks the tree named by the first argument and generates Common.java in that root. The generated
 * class has two string-array constants: the relative subdirectory paths and the .lua and .luac
 * file paths. Entries keep their double quotes so they become Java string literals. Backslashes
 * are doubled so that Windows paths stay valid escapes. printData joins the lists after the walk,
 * and main substitutes the results into the head template.
 */
package utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * @Description: 遍历导出lua文件，包含dir、file
 */
public class TargetToJava {
	public static void main(String[] args) {

		// Must be assigned before the walk because getFromAssetFile strips this prefix.
		rootPath = args[0];
		System.out.println("root is " + rootPath);
		TargetToJava lister = new TargetToJava();

		lister.dirs = new ArrayList<String>();
		lister.files = new ArrayList<String>();

		lister.getFromAssetFile(rootPath);
		lister.printData();
		try {
			File path = new File(rootPath + File.separator + "Common.java");
			path.createNewFile();
			FileOutputStream fos = new FileOutputStream(path);

			fos.write(head.replace("tag1", lister.dir)
					.replace("tag2", lister.file).getBytes());
			fos.close();
			System.out.println("had created:" + rootPath + File.separator
					+ "Common.java");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * String.replace swaps every occurrence of tag1 and tag2. A trailing comma left inside the
	 * braces is legal in Java array initializers.
	 */
	private static final String head = "package com; \n"
			+ "\npublic class Common { \n"
			+ "\tpublic static final String[] dirs = new String[] { tag1 }; \n"
			+ "\tpublic static final String[] files = new String[] { tag2 };\n"
			+ "}";

	private String dir;
	private String file;
	private static String rootPath;
	private ArrayList<String> dirs;
	private ArrayList<String> files;

	private void getFromAssetFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			if (path.endsWith(".lua") || path.endsWith(".luac")) {
				files.add("\"" + path.replace(rootPath + File.separator, "").replace("\\", "\\\\") + "\"");
			}
		} else {
			// Unlike the properties listing, directories containing svn are listed here too.
			if (!path.equals(rootPath)) {
				dirs.add("\"" + path.replace(rootPath + File.separator, "").replace("\\", "\\\\") + "\"");
			}
			String names[] = file.list();
			// An empty or unreadable directory ends the recursion here.
			if (names != null && names.length > 0) {
				for (int i = 0; i < names.length; i++) {
					getFromAssetFile(path + File.separator + names[i]);
				}
			}
		}
	}

	/**
	 * Compares uppercased forms, so "A.LUA" ends with ".lua".
	 */
	public Boolean compare(String str, String str2) {
		return String.valueOf(str).toUpperCase()
				.endsWith(String.valueOf(str2).toUpperCase());
	}

	/**
	 * Entries are joined with commas only, e.g. "x","y", which fills the braces directly.
	 */
	private void printData() {
		StringBuffer sbdir = new StringBuffer();
		for (String s : dirs) {
			sbdir.append(s + ",");
		}
		dir = sbdir.toString();

		StringBuffer sbfile = new StringBuffer();
		for (String s : files) {
			sbfile.append(s + ",");
		}
		file = sbfile.toString();
	}

}
