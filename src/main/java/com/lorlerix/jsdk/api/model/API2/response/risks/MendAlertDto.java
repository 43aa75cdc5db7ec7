/*
 * Describes one alert as an entity with a type string, the affected component, status details, and
 * the project and product it belongs to. The three constructors differ in what they fill: uuid,
 * name and type; nothing; or the five alert fields without the identity.
 */
package com.lorlerix.jsdk.api.model.API2.response.risks;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import com.lorlerix.jsdk.api.model.API2.response.component.MendComponentDto;
import com.lorlerix.jsdk.api.model.API2.response.products.MendProductDto;
import com.lorlerix.jsdk.api.model.API2.response.projects.MendProjectDto;

import java.io.Serializable;

public class MendAlertDto extends MendEntityDto implements Serializable {

	private static final long serialVersionUID = 9136514870042470319L;
	private String type;
	private MendComponentDto component;
	private MendAlertInfoDto alertInfo;
	private MendProjectDto project;
	private MendProductDto product;

	/**
	 * Passes uuid and name to the entity base and keeps only the type; component, alertInfo,
	 * project and product stay null.
	 */
	public MendAlertDto(String uuid, String name, String type) {
		super(uuid, name);
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public MendComponentDto getComponent() {
		return component;
	}

	public MendAlertInfoDto getAlertInfo() {
		return alertInfo;
	}

	public MendProjectDto getProject() {
		return project;
	}

	public MendProductDto getProduct() {
		return product;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setComponent(MendComponentDto component) {
		this.component = component;
	}

	public void setAlertInfo(MendAlertInfoDto alertInfo) {
		this.alertInfo = alertInfo;
	}

	public void setProject(MendProjectDto project) {
		this.project = project;
	}

	public void setProduct(MendProductDto product) {
		this.product = product;
	}

	public MendAlertDto() {
	}

	/**
	 * Calls no parent constructor with arguments, so uuid and name come from the base's
	 * no-argument form and have to be set another way when needed.
	 */
	public MendAlertDto(String type, MendComponentDto component, MendAlertInfoDto alertInfo, MendProjectDto project, MendProductDto product) {
		this.type = type;
		this.component = component;
		this.alertInfo = alertInfo;
		this.project = project;
		this.product = product;
	}
}
