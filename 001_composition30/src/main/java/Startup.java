/*
 * Implements Eclipse's IStartup hook; its constructor and callback do nothing.
 */
import org.eclipse.ui.IStartup;

public class Startup implements IStartup {
	public Startup() {
	}

	/**
	 * The workbench calls this after it starts.
	 */
	public void earlyStartup() {
	}
	
}
