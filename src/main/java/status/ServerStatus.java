package status;

public final class ServerStatus {
    /** A message about the server's state; cleared once a phone connects. */
    public String message;
}
