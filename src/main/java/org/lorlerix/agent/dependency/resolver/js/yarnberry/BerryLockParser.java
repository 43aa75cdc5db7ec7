/*
 * Reads a Yarn Berry lock file as YAML into a map from descriptor-list keys to sections, drops the
 * metadata entries, and splits each remaining key into one or more descriptors. Each descriptor is
 * then mapped to that entry's section in the returned BerryLock, so several descriptors can share
 * one section. After every entry is added, each descriptor is flagged optional when some section's
 * dependenciesMeta marks a dependency optional with a matching name and range. A null YAML result
 * makes parse return null.
 */
package org.lorlerix.agent.dependency.resolver.js.yarnberry;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.yarn.dto.YarnDescriptor;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryDescriptor;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryLock;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryProtocol;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerrySection;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.protocols.AbstractProtocol;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;

public class BerryLockParser {
    private static final Logger logger = LoggerFactory.getLogger(BerryLockParser.class);
    private static final String OPTIONAL = "optional";
    /**
     * Matches each run of non-comma characters, so a key such as "a@npm:^1.0.0, a@npm:^1.2.0"
     * yields two descriptor strings, one per find() call.
     */
    private static final Pattern descPattern = Pattern.compile("([^,]+)");
    public static final String METADATA = "__metadata";

    private void parseYarnLockDescriptor(String line, List<BerryDescriptor> result) {
        String cleanStr = removeQuotes(line);
        // Workspace keys are dropped whole; the collector builds workspace entries from their
        // package.json files instead.
        if (line.contains("@workspace:")){
            return;
        }
        // An exception stops the rest of this key, but descriptors already added to result stay
        // there.
        try{
            Matcher descMatcher = descPattern.matcher(cleanStr);
            while (descMatcher.find()){
                String descLine = descMatcher.group(1);
                Matcher protocolMatcher = AbstractProtocol.protocolPattern.matcher(descLine);
                if (protocolMatcher.find()){
                    String protocol = protocolMatcher.group(1);
                    BerryProtocol berryProtocol = BerryProtocol.get(protocol);
                    // An unknown protocol skips only this descriptor string; the loop goes on with
                    // the next one in the same key.
                    if (berryProtocol==null){
                        logger.debug("Failed to get protocol from line: {}", line);
                        continue;
                    }
                    // The name is the text before the protocol match. The protocol value starts
                    // one character before the match ends, so it keeps the match's last character.
                    int atIdx = protocolMatcher.start();
                    int colonIdx = protocolMatcher.end();
                    String value = descLine.substring(0, atIdx).trim();
                    String protocolValue = descLine.substring(colonIdx - 1).trim();
                    BerryDescriptor descriptor = new BerryDescriptor(value, berryProtocol, protocolValue);
                    result.add(descriptor);
                } else {
                    // Text with no protocol match is parsed in Yarn 1 form and always recorded
                    // under the NPM protocol.
                    BerryDescriptor descriptor = parseAndConvertToBerryDescriptor(descLine);
                    result.add(descriptor);
                }
            }
        } catch (Exception e){
            logger.debug("Failed to parse line: {}", line);
        }
    }

    private BerryDescriptor parseAndConvertToBerryDescriptor(String descLine) {
        YarnDescriptor yarnDesc = JsUtils.parseYarn1LockDescriptor(descLine);
        String name = yarnDesc.getName();
        String range = yarnDesc.getRange();
        return new BerryDescriptor(name, BerryProtocol.NPM, range);
    }

    private String removeQuotes(String s) {
        return s.replace("\"", "").trim();
    }

    public BerryLock parse(File lock) {
        logger.debug("BerryLock - parse - start: {}", lock.getPath());
        Map<String, BerrySection> berry = FilesUtils.mapYamlToTypeRef(lock, new TypeReference<Map<String, BerrySection>>() {
        });
        if (berry == null) {
            logger.debug("BerryLock - parse - end, Failed");
            return null;
        }
        BerryLock berryLock = new BerryLock();
        // Metadata keys are removed before iterating, so they are never parsed as descriptors.
        berry.entrySet().removeIf(entry -> entry.getKey().startsWith(METADATA));
        berry.forEach((descLine, section) -> {
            List<BerryDescriptor> descriptors = new LinkedList<>();
            parseYarnLockDescriptor(descLine, descriptors);
            for (BerryDescriptor descriptor:descriptors) {
                berryLock.addDescToSection(descriptor, section);
            }
        });
        // Optional flags are computed only after every section is attached, because any section
        // may mark a dependency that is declared under another key.
        List<BerryDescriptor> optionalDesc = extractOptionalDescriptors(berryLock);
        // contains compares by BerryDescriptor equality, so a descriptor is flagged only if it
        // equals one built from the optional dependency's name, NPM and its range.
        berryLock.getDependencies().keySet().forEach(desc -> desc.setOptional(optionalDesc.contains(desc)));
        logger.debug("BerryLock - parse - end, Size:{}", berryLock.getDependencies().size());
        return berryLock;
    }

    /**
     * Collects one NPM descriptor per dependenciesMeta entry whose "optional" value is exactly the
     * string "true". The range comes from the same section's dependencies map and is null when the
     * name is not listed there.
     */
    private List<BerryDescriptor> extractOptionalDescriptors(BerryLock berry) {
        List<BerryDescriptor> optionals = new LinkedList<>();
        for (BerrySection section:berry.getDependencies().values()) {
            for (Map.Entry<String, Map<String, String>> meta:section.getDependenciesMeta().entrySet()) {
                String depName = meta.getKey();
                Map<String, String> opts = meta.getValue();
                if (opts.containsKey(OPTIONAL) && "true".equals(opts.get(OPTIONAL))) {
                    String range = section.getDependencies().get(depName);
                    optionals.add(new BerryDescriptor(depName, BerryProtocol.NPM, range));
                }
            }
        }
        return optionals;
    }
}
