/*
 * Serializable supertype with no members for response DTOs to share.
 */
package com.lorlerix.jsdk.api.model.API2.response.common;

import java.io.Serializable;

public abstract class Api2BaseResponseDto implements Serializable {
}
