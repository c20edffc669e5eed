package water.util;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/** Stand-in of the platform's log: log4j to the console, with the MDC's MLI experiment id. */
public class Log {
  private static final Logger LOG = Logger.getLogger("water");
  static {
    BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss} %-5p %X{mli-experiment-id} %m%n")));
  }

  public static void info(Object o) { LOG.info(o); }
}
