/** Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph request (its JSON goes to the callback). */
package com.facebook;

public class GraphResponse {
}
