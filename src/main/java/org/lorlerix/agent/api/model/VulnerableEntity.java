package org.lorlerix.agent.api.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;

/**
 * A vulnerable method or class of a library, with its line range (-1 when unknown).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class VulnerableEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String element;
    /**
     * -1 means unknown. Both lines take part in equality, so one element with different ranges
     * gives unequal entities.
     */
    private int startLine;
    private int endLine;
}
