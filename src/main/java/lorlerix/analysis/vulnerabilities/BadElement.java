/*
 * Holds one vulnerable element found in an artifact, together with the artifact name, the CVE
 * string, the artifactSha1 string and two flags for a syntax error and a parse error. Every field
 * can be changed through a setter, and equals and hashCode both use all six fields. Changing any
 * field of an instance already stored in a hash-based collection therefore changes its hash and
 * can make it unfindable there.
 */
package lorlerix.analysis.vulnerabilities;

import java.util.Objects;

import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

public class BadElement {

	private VulnerableElement element;
	private String artifact;
	private String cve;
	private String artifactSha1;
	private boolean isSyntaxError;
	private boolean isParseError;


	/**
	 * Both error flags stay false here, the default for boolean fields.
	 */
	public BadElement(VulnerableElement element, String artifact, String cve, String artifactSha1) {
		this.element = element;
		this.artifact = artifact;
		this.cve = cve;
		this.artifactSha1 = artifactSha1;
	}

	/**
	 * The four shared fields go through the other constructor first, and then the two flags are
	 * set.
	 */
	public BadElement(VulnerableElement element, String artifact, String cve, String artifactSha1, boolean isSyntaxError, boolean isParseError) {
		this(element, artifact, cve, artifactSha1);
		this.isSyntaxError = isSyntaxError;
		this.isParseError = isParseError;
	}

	public VulnerableElement getElement() {
		return element;
	}

	public void setElement(VulnerableElement element) {
		this.element = element;
	}

	public String getArtifact() {
		return artifact;
	}

	public void setArtifact(String artifact) {
		this.artifact = artifact;
	}

	public String getCve() {
		return cve;
	}

	public void setCve(String cve) {
		this.cve = cve;
	}

	public String getArtifactSha1() {
		return artifactSha1;
	}

	public void setArtifactSha1(String artifactSha1) {
		this.artifactSha1 = artifactSha1;
	}

	public boolean isSyntaxError() {
		return isSyntaxError;
	}

	public void setSyntaxError(boolean syntaxError) {
		this.isSyntaxError = syntaxError;
	}

	public boolean isParseError() {
		return isParseError;
	}

	public void setParseError(boolean parseError) {
		this.isParseError = parseError;
	}

	/**
	 * The three string fields are quoted, while the element is appended through its own toString.
	 */
	@Override public String toString() {
		final StringBuilder sb = new StringBuilder("BadElement{");
		sb.append("element=").append(element);
		sb.append(", artifact='").append(artifact).append('\'');
		sb.append(", cve='").append(cve).append('\'');
		sb.append(", artifactSha1='").append(artifactSha1).append('\'');
		sb.append(", isSyntaxError=").append(isSyntaxError);
		sb.append(", isParseError=").append(isParseError);
		sb.append('}');
		return sb.toString();
	}

	@Override public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof BadElement))
			return false;
		BadElement that = (BadElement) o;
		// The two flags are compared first as cheap primitives, then the four object fields
		// through Objects.equals, which treats two nulls as equal.
		return isSyntaxError() == that.isSyntaxError() && isParseError() == that.isParseError() && Objects
				.equals(getElement(), that.getElement()) && Objects.equals(getArtifact(), that.getArtifact()) && Objects
				.equals(getCve(), that.getCve()) && Objects.equals(getArtifactSha1(), that.getArtifactSha1());
	}

	/**
	 * Hashes exactly the six fields that equals compares, so equal instances always get equal hash
	 * codes.
	 */
	@Override public int hashCode() {
		return Objects.hash(getElement(), getArtifact(), getCve(), getArtifactSha1(), isSyntaxError(), isParseError());
	}
}
