/*
 * Value object for one Yarn Berry descriptor, used as a map key. optional can change after
 * construction and is left out of equals and hashCode, so setting it does not move the descriptor
 * within a hash map.
 */
package org.lorlerix.agent.dependency.resolver.js.yarnberry.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A Yarn Berry descriptor "name@protocol:range"; equal by name, protocol and range.
 */
@Getter
@EqualsAndHashCode(exclude = "optional")
public class BerryDescriptor {

    private final String name;
    private final BerryProtocol protocol;
    private final String range;
    @Setter
    private boolean optional;

    public BerryDescriptor(String name, BerryProtocol protocol, String range) {
        this.name = name;
        this.protocol = protocol;
        this.range = range;
    }
}
