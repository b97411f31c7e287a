package utils;

/**
 * Interface fields are implicitly static constants; the suffixes match case-sensitively.
 */
public interface Config {
    public final String packageName = "com";
    public final String fileName = "FileList.properties";
    public final String endStr1 = ".lua";
    public final String endStr2 = ".luac";
    public final String endStr3 = ".sq3";
}
