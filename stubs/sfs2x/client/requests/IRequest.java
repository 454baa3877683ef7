// Stand-in for the SmartFoxServer 2X client's IRequest: a request written as one JSON line.
package sfs2x.client.requests;

public interface IRequest {
    String toJson();
}
