package org.lorlerix.agent.api.model;

/**
 * These are the keys of DependencyInfo's checksums map, so each type holds at most one value per
 * dependency.
 */
public enum ChecksumType {
    SHA1, ADDITIONAL_SHA1
}
