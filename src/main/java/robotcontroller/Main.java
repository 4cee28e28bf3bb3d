package robotcontroller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Main {
    public static void main(String argv[]) {
	/*
	 * Clear the LCD and write something on the top line.
	 */
	try {
	    // The banner printed to stderr and written on the LCD should be kept the same.
	    System.err.println("RoboJava Release 1.08");
	    LCD lcd = new LCD();
	    lcd.clear();
	    lcd.writeLine(0, "RoboJava Release 1.08");
	} catch (ControllerException e) {
	}

	try {
	    // Load the "main" class on demand.
	    Class cls = Class.forName("main");
	    Method[] methods = cls.getMethods();
	    int methAt = 0;
	    int lastMethod = methods.length;
	    while (methAt < lastMethod) {
		String methodName = methods[methAt].getName();
		// The first public method named main is taken whatever its signature; it is invoked as
		// static, with argv as its one argument.
		if (methodName.equals("main")) {
		    Object[] methArgv = new Object[1];
		    methArgv[0] = argv;
		    // argv is wrapped in an Object array so it is passed as a single argument rather than
		    // spread out as varargs.
		    methods[methAt].invoke(null, methArgv);
		    return; // ok, successfully invoked the "main.main"
		} else {
		    // not a match; continue looking
		    methAt++;
		}
	    }
	    // If we get to here, we did not find main.main so we need to throw an exception.
	    throw new NoSuchMethodException("robotcontroller.Main.main could not find usercode method main.main");

	} catch (ClassNotFoundException e) {
	    System.err.println("Did not find class main -- perhaps no usercode was loaded into flash");
	    e.printStackTrace();
	} catch (NoSuchMethodException e) {
	    System.err.println("Did not find method main of class main -- perhaps no usercode was loaded into flash");
	    e.printStackTrace();
	} catch (InvocationTargetException e) {
	    System.err.println("robotcontroller.Main.main caught an exception while invoking main.main");
	    e.getTargetException().printStackTrace();
	} catch (Exception e) {
	    System.err.println("robotcontroller.Main.main caught an exception");
	    e.printStackTrace();
	}	
    }
};
