package com.draberia.baseproject.mqtt;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes timestamped log lines to a writer.
 */
public final class LogWriter {

  /**
   * One static formatter is shared by every writer, so writeLine must not run on several threads
   * at once.
   */
  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("[HH:mm:ss] ");

  private Writer writer;

  public LogWriter(Writer writer) {
    this.writer = writer;
  }
 
  /**
   * Appends the given message with a timestamp.
   *
   * @param message the message to append.
   * @throws IOException if an error occurred.
   */
  public void writeLine(String message) throws IOException {
    writer.write(timeFormat.format(new Date()));
    writer.write(message);
    writer.write('\n');
    // Flushing after each line keeps earlier entries if the process dies.
    writer.flush();
  }
 
  /**
   * Closes the stream.
   *
   * @throws IOException if an error occurred.
   */
  public void close() throws IOException {
    writer.close();
  }
}
