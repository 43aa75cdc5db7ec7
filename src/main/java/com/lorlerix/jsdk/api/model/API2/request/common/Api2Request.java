/*
 * Declares no members; the request classes here extend Api2BaseRequest instead.
 */
package com.lorlerix.jsdk.api.model.API2.request.common;

@Deprecated
public abstract class Api2Request {

}
