/**
 * Run by launch.sh: starts Equinox on the configuration that launch.sh wrote, then shuts it down
 * and exits with the application's exit code (1 when the application gave none).
 * EclipseStarter.main would keep the framework running after the application.
 */
public class Launch {
	public static void main(String[] args) throws Exception {
		Object result = org.eclipse.core.runtime.adaptor.EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? ((Integer) result).intValue() : 1);
	}
}
