/*
 * Stand-in for the Facebook SDK's Graph API response; no Graph server is reachable here.
 */
package com.facebook;

public class GraphResponse {
}
