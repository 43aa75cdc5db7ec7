package org.lorlerix.agent.dependency.resolver.js.yarnberry.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One step of a "resolutions" path: the key to put in, the key prefix to replace and the path index reached.
 */
@Getter
@AllArgsConstructor
public class DepResolutionHolder {

    private final String currKey;
    private final String depToCheck;
    /**
     * All fields are final; each step needs a new holder.
     */
    private final int i;
}
