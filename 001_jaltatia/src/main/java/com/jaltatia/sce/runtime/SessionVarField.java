package com.jaltatia.sce.runtime;

/**
 * A session value posted by the browser when an application starts, with the
 * VoiceXML expression giving it on each platform.
 */
public class SessionVarField {

	private String ddVar;
	private String description;
	private String vpExpr;
	private String irExpr;
	private String desktopExpr;
	private String mpsExpr;
	private String otherExpr;

	/**
	 * @param ddVar the posted name (<code>session___field</code>)
	 * @param description the label shown in the HTML simulation
	 * @param vpExpr the expression on Voice Portal / Experience Portal
	 * @param irExpr the expression on IR
	 * @param desktopExpr the expression on the desktop simulator
	 * @param mpsExpr the expression on MPS
	 * @param otherExpr the expression on other platforms
	 */
	public SessionVarField(String ddVar, String description, String vpExpr, String irExpr,
			String desktopExpr, String mpsExpr, String otherExpr) {
		this.ddVar = ddVar;
		this.description = description;
		this.vpExpr = vpExpr;
		this.irExpr = irExpr;
		this.desktopExpr = desktopExpr;
		this.mpsExpr = mpsExpr;
		this.otherExpr = otherExpr;
	}

	public String getDDVar() {
		return ddVar;
	}

	public String getDescription() {
		return description;
	}

	public String getVPExpr() {
		return vpExpr;
	}

	public String getIRExpr() {
		return irExpr;
	}

	public String getDesktopExpr() {
		return desktopExpr;
	}

	public String getMPSExpr() {
		return mpsExpr;
	}

	public String getOtherExpr() {
		return otherExpr;
	}
}
