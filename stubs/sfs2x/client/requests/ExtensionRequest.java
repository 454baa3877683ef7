// Stand-in for the SmartFoxServer 2X client's ExtensionRequest: {"request":"extension","cmd":...,"params":{...}}.
package sfs2x.client.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest implements IRequest {
    private final String extCmd;
    private final SFSObject params;

    public ExtensionRequest(String extCmd, SFSObject params) {
        this.extCmd = extCmd;
        this.params = params;
    }

    /**
     * This stub writes the request as one line of JSON, while the SmartFoxServer 2X client sends
     * requests in its binary protocol.
     */
    @Override
    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("request", "extension");
        json.addProperty("cmd", extCmd);
        json.add("params", JsonParser.parseString(params.toJson()));
        return json.toString();
    }
}
