package glnk.utils;

public class NetState {

    /**
     * Dotted form of an IPv4 address held low byte first, as DhcpInfo and WifiInfo give it.
     */
    public static String intToInetAddress(int address) {
        // Each byte is masked, so the sign of the int does not matter. For example, 0x0100A8C0
        // gives 192.168.0.1.
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
                + ((address >> 16) & 0xFF) + "." + ((address >> 24) & 0xFF);
    }
}
