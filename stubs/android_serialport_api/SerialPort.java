// Stand-in for the device's serial port API: opens the port's device file (a tty, a pipe or a
// plain file) for reading and writing. The line settings (baud rate, flags) are not applied.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
    private final RandomAccessFile port;
    private final FileInputStream input;
    private final FileOutputStream output;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.exists()) {
            throw new FileNotFoundException(device.getPath() + " not found");
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("No read/write access to " + device.getPath());
        }
        port = new RandomAccessFile(device, "rw");
        if (device.isFile()) {
            // A plain file stands for a port: what is sent goes after what is there
            port.seek(port.length());
        }
        input = new FileInputStream(port.getFD());
        output = new FileOutputStream(port.getFD());
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        try {
            port.close();
        } catch (IOException ignored) {
        }
    }
}
