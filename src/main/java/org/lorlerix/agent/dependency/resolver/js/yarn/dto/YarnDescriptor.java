package org.lorlerix.agent.dependency.resolver.js.yarn.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * One "name@range" of a yarn.lock section header.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
public class YarnDescriptor {

    /**
     * Equal by name and range, so the same "name@range" seen twice is one map key.
     */
    private final String name;
    private final String range;
}
