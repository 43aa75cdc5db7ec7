package org.lorlerix.agent.dependency.resolver.docker.entity.project;

/**
 * The tars a Kubernetes cluster's images were saved to are named like other tars.
 */
public class KubernetesProjectBuilder extends TarProjectBuilder {
}
