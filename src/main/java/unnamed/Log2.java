/*
 * Gives one shared logger that writes to standard output: messages tagged with a calling code
 * location, stack listings and hex dumps. getInstance creates the built-in DefaultLog on first use
 * and returns the same object afterwards. Because instance is package-visible, code in this
 * package can install another Log2 before that first call.
 */
package unnamed;

public abstract class Log2 {
    public abstract void printMessage(String message);

    public abstract void printStack();

    public abstract void printLocation();

    public abstract void hexDump(byte[] bytes, int bytesCount);

    static Log2 instance;
    public static Log2 getInstance() {
        if (instance == null) {
            instance = new DefaultLog();
        }
        return instance;
    }

    static final class DefaultLog extends Log2 {
        private DefaultLog() {
        }

        @Override
        public final void printMessage(String Message) {
            final StackTraceElement[] stackArray = Thread.currentThread().getStackTrace();
            // In getStackTrace, index 0 is getStackTrace itself and index 1 is this method, so
            // index 3 names the caller of whoever called printMessage.
            System.out.println(stackArray[3].toString() + " --- " + Message);
        }

        @Override
        public final void printStack() {
            final StackTraceElement[] stackArray = Thread.currentThread().getStackTrace();
            System.out.println("Stack Top --------------------------------------------------------------------------");
            // Starts at 3 for the same reason as printMessage, leaving out getStackTrace, this
            // method and its direct caller.
            for (int i = 3; i < stackArray.length; i++)
                System.out.println(stackArray[i].toString());
            System.out.println("Stack Bottom ------------------------------------------------------------------------");
        }

        @Override
        public final void printLocation() {
            final StackTraceElement[] stackArray = Thread.currentThread().getStackTrace();
            System.out.println(stackArray[3].toString());
        }

        @Override
        public final void hexDump(final byte[] bytes, final int bytesCount) {
            if (bytes.length == 0)
                return;

            StringBuilder text = new StringBuilder();
            int cnter = 0;
            String line = "";
            String ascii = "";
            while (cnter < bytesCount) {
                int b = bytes[cnter];
                // Every 16 bytes the finished row is emitted and a new one starts with its offset,
                // so cnter 16 gives "0x0010 ".
                if ((cnter % 16) == 0) {
                    if (cnter != 0) {
                        text.append(line);
                        text.append("\t");
                        text.append(ascii + "\n");
                    }

                    line = String.format("%#06x ", cnter);
                    ascii = "";
                }

                // b holds the signed byte, so values 128 to 255 are negative here and show as '.',
                // like control codes.
                if (b > 31 && b < 127)
                    ascii = ascii.concat(String.valueOf((char) b));
                else
                    ascii = ascii.concat(".");

                // Masking with 0xff turns a negative byte such as -1 into "ff" rather than a
                // sign-extended value.
                line = line.concat(String.format("%02x ", b & 0xff));
                cnter++;
            }

            // Emits the last, possibly partial, row, which the loop never writes out itself.
            if(!ascii.isEmpty())
                text.append(line).append("\t").append(ascii);

            System.out.println(text);
            System.out.flush();
        }
    }
}
