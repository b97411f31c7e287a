/*
 * Walks the directory tree named by the first argument and writes a two-line listing of relative
 * paths into that root. The walk collects quoted subdirectory paths and quoted .lua, .luac and
 * .sq3 file paths. printData then joins each list into one string. rootPath must be set before the
 * walk, because each collected path has the root stripped from it.
 */
package utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * @Description: 遍历导出文件，包含dir、file
 */
public class TargetToFile {

	public static void main(String[] args) {

		// With no argument this throws ArrayIndexOutOfBoundsException before anything is written.
		rootPath = args[0];
		System.out.println("root is " + rootPath);
		TargetToFile lister = new TargetToFile();

		lister.dirs = new ArrayList<String>();
		lister.files = new ArrayList<String>();
		
		lister.getFromAssetFile(rootPath);
				
		lister.printData();
		try {
			File path = new File(rootPath + File.separator + Config.fileName);
			path.createNewFile();
			FileOutputStream fos = new FileOutputStream(path);
			
			String str = lister.dir + lister.file;
			//去除所有的“   
			fos.write(str.replaceAll("\\\"", "").getBytes());
			
			
			fos.close();
			System.out.println("create success:" + rootPath + File.separator + Config.fileName);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private String dir;
	private String file;
	private static String rootPath;
	private ArrayList<String> dirs;
	private ArrayList<String> files;

	/**
	 * Recursive depth-first walk; for example, root /a and file /a/x/y.lua yields "x/y.lua".
	 */
	private void getFromAssetFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			// Suffix matching here is case-sensitive.
			if (path.endsWith(Config.luaSuffix) || path.endsWith(Config.luacSuffix) || path.endsWith(Config.sq3Suffix)) {
				files.add("\"" + path.replace(rootPath + File.separator, "")
						.replace("\\", "\\\\") + "\"");
			}
		} else {
			// The root itself is never listed. Directories whose path contains svn anywhere are
			// left out of the list but are still descended into.
			if (!path.equals(rootPath) && !path.contains("svn")) {
				dirs.add("\"" + path.replace(rootPath + File.separator, "")
						.replace("\\", "\\\\") + "\"");
			}
			// list() returns null for unreadable directories, so those are skipped.
			String names[] = file.list();
			if (names != null && names.length > 0) {
				for (int i = 0; i < names.length; i++) {
					getFromAssetFile(path + File.separator + names[i]);
				}
			}
		}
	}

	/**
	 * Case-insensitive suffix test; a null argument becomes the text null.
	 */
	public Boolean compare(String str, String str2) {
		return String.valueOf(str).toUpperCase()
				.endsWith(String.valueOf(str2).toUpperCase());
	}

	/**
	 * Every entry gets a trailing comma, e.g. dir="x","y", and the file line starts with CRLF.
	 */
	private void printData() {
		StringBuffer sbdir = new StringBuffer();
		sbdir.append("dir=");
		for (String s : dirs) {

			sbdir.append(s + ",");
		}
		dir = sbdir.toString();

		StringBuffer sbfile = new StringBuffer();
		sbfile.append("\r\nfile=");
		for (String s : files) {
			sbfile.append(s + ",");
		}
		file = sbfile.toString();
	}

}
