/*
 * Key generator for npm-protocol descriptors: it drops the protocol and keeps name and range, e.g.
 * "lodash@npm:^4.0.0" becomes "lodash@^4.0.0", matching the key of a dependency entry.
 */
package org.lorlerix.agent.dependency.resolver.js.yarnberry.protocols;

import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryDescriptor;

/**
 * "name@npm:range", listed by dependents as "name: range": key "name@range".
 */
public class NpmProtocol extends AbstractProtocol {

    @Override
    public String genBerryKey(BerryDescriptor descriptor) {
        return JsUtils.genKey(descriptor.getName(), descriptor.getRange());
    }
}
