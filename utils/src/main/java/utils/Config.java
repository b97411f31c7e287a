/*
 * Constants for the package name, the generated listing file's name, and the script and database
 * file suffixes.
 */
package utils;

public interface Config {
    public final String packageName = "com";
    public final String fileName = "FileList.properties";
    public final String luaSuffix = ".lua";
    public final String luacSuffix = ".luac";
    public final String sq3Suffix = ".sq3";
}
