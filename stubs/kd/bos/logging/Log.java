// Stands in for the host platform's Log: hands on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private final Logger logger;

	Log(String name) {
		logger = Logger.getLogger(name);
	}

	public void info(String message, Object... args) {
		logger.info(String.format(message.replace("{}", "%s"), args));
	}

	public void error(String message, Throwable e) {
		logger.log(Level.SEVERE, message, e);
	}

	public void error(Throwable e) {
		logger.log(Level.SEVERE, String.valueOf(e), e);
	}
}
