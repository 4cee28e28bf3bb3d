/**
 * Stands for the user's program that robotcontroller.Main loads.
 */
public class main {
    /**
     * Throws IllegalStateException when the first argument is "fail", and otherwise prints its
     * arguments on System.err, where MainTest looks for them.
     */
    public static void main(String[] args) {
	if (args.length > 0 && args[0].equals("fail")) throw new IllegalStateException("user program failed");
	System.err.println("user main " + java.util.Arrays.toString(args));
    }
}
