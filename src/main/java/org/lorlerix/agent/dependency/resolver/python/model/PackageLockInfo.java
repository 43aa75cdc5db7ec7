package org.lorlerix.agent.dependency.resolver.python.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A [[package]] entry of poetry.lock, with the url of its [package.source] when it comes from
 * another feed than PyPI.
 */
@Data
@AllArgsConstructor
public class PackageLockInfo {

    private String name;
    private String version;
    private boolean optional;
    private String sourceUrl;
}
