package stubserver;

/** Test helper: makes a user "paid" on the server stand-in (sign-in and billing are not rebuilt). */
public final class PaidUsers {

    private PaidUsers() {
    }

    public static void add(BackendServer server, String userId, String password) {
        server.paidUsers.put(userId, password);
    }

    public static void remove(BackendServer server, String userId) {
        server.paidUsers.remove(userId);
    }
}
