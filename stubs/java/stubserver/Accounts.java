/*
 * Part of the replacement of the server for local runs and tests (see StubServer): the account
 * functions of MobileServlet, login and remember_password.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

final class Accounts {

    private Accounts() {
    }

    static void register(StubServer s) {
        // pass: Base64 of the password (Android's Base64.DEFAULT ends it with a newline)
        s.fn("login", r -> {
            JSONObject user = StubServer.first(s.users, "user", r.p("user"));
            String pass;
            try {
                pass = new String(Base64.getMimeDecoder().decode(r.p("pass").trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pass = null;
            }
            if (user == null || !user.optString("password").equals(pass)) {
                return StubServer.fail("Usuario o contrasena incorrectos");
            }
            return StubServer.ok().put("userId", user.getLong("id")).put("tenantId", s.tenant.getLong("id"))
                    .put("token", user.getString("token"));
        });
        s.fn("remember_password", r -> {
            for (JSONObject user : s.users) {
                if (user.optString("email").equalsIgnoreCase(r.p("email").trim())) {
                    return StubServer.ok();
                }
            }
            return StubServer.fail("Correo no registrado");
        });
    }
}
