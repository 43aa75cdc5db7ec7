/*
 * Gives organizations a distinct type that carries only the shared entity base's data.
 */
package com.lorlerix.jsdk.api.model.API2.response.orgs;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;

public class MendOrgDto extends MendEntityDto {
	private static final long serialVersionUID = -1522364687751111347L;
}
