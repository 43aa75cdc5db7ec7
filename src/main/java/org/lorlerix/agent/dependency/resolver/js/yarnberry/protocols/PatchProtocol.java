/*
 * Builds the lock key of a patch: descriptor from its name and "protocol:range". Unlike
 * PathProtocol, it keeps the whole range and cuts nothing after "::".
 */
package org.lorlerix.agent.dependency.resolver.js.yarnberry.protocols;

import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryDescriptor;

/**
 * "name@patch:source#patch": key "name@patch:source#patch".
 */
public class PatchProtocol extends AbstractProtocol {

    @Override
    public String genBerryKey(BerryDescriptor descriptor) {
        return JsUtils.genKey(descriptor.getName(), descriptor.getProtocol() + ":" + descriptor.getRange());
    }
}
