// Stand-in for the SmartFoxServer 2X client's LoginRequest: {"request":"login","userName":...}.
package sfs2x.client.requests;

import com.google.gson.JsonObject;

public class LoginRequest implements IRequest {
    private final String userName;

    public LoginRequest(String userName) {
        this.userName = userName;
    }

    @Override
    public String toJson() {
        JsonObject json = new JsonObject();
        // Sends no zone or password, unlike the real LoginRequest.
        json.addProperty("request", "login");
        json.addProperty("userName", userName);
        return json.toString();
    }
}
