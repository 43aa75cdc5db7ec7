/*
 * Gives products a distinct type that carries only the shared entity base's data.
 */
package com.lorlerix.jsdk.api.model.API2.response.products;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;

public class MendProductDto extends MendEntityDto {
	private static final long serialVersionUID = 1507891559638506723L;
}
