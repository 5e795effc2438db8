/*
 * Tests whether any IPv4 address in one list falls within any rule in another, where a rule is a
 * single dotted address or an address/prefix block. parseIpv4 turns addresses and rule bases into
 * 32-bit ints, so matching becomes plain or masked integer comparison. Every address is tried
 * against every rule, with a return on the first hit, and inputs that fail to parse are skipped
 * instead of raising errors.
 */
package app.core;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class IpNetworkMatcher {
    public static boolean matchesAnyNetwork(List addresses, List networks) {
        Intrinsics.checkNotNullParameter(addresses, "addresses");
        Intrinsics.checkNotNullParameter(networks, "networks");
        if (!addresses.isEmpty()) {
            for (String address : (List<String>) addresses) {
                if (networks.isEmpty()) {
                    continue;
                }
                for (String rule : (List<String>) networks) {
                    Intrinsics.checkNotNullParameter(address, "address");
                    Intrinsics.checkNotNullParameter(rule, "rule");
                    // The address is parsed again for each rule; an address that does not parse
                    // runs through all rules without ever matching.
                    Integer parsedAddress = parseIpv4(address);
                    if (parsedAddress != null) {
                        int addressValue = parsedAddress;
                        String ruleText = kotlin.text.StringsKt.trim((CharSequence) rule).toString();
                        if (ruleText.length() == 0) {
                            continue;
                        }
                        List parts = kotlin.text.StringsKt.split(ruleText, new char[]{'/'}, false, 0);
                        if (parts.size() == 1) {
                            Integer ruleAddress = parseIpv4((String) parts.get(0));
                            if (ruleAddress == null || addressValue != ruleAddress.intValue()) {
                                continue;
                            }
                        } else {
                            if (parts.size() != 2) {
                                continue;
                            }
                            Integer ruleAddress = parseIpv4((String) parts.get(0));
                            if (ruleAddress == null) {
                                continue;
                            }
                            int ruleAddressValue = ruleAddress;
                            Integer prefixLength = kotlin.text.StringsKt.toIntOrNull((String) parts.get(1));
                            if (prefixLength == null) {
                                continue;
                            }
                            int prefix = prefixLength;
                            // The prefix must be 0 to 32. A prefix of 0 matches every address and
                            // builds no mask, because Java takes shift counts mod 32, so -1 << 32
                            // would stay -1 and compare all bits.
                            if (prefix < 0 || prefix >= 33) {
                                continue;
                            }
                            if (prefix != 0) {
                                // Compare only the network bits covered by the prefix.
                                int mask = -1 << 32 - prefix;
                                if ((addressValue & mask) != (mask & ruleAddressValue)) {
                                    continue;
                                }
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static Integer parseIpv4(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        List parts = kotlin.text.StringsKt.split(kotlin.text.StringsKt.trim((CharSequence) value).toString(), new char[]{'.'}, false, 0);
        if (parts.size() == 4) {
            int result = 0;
            for (String octet : (List<String>) parts) {
                // Rejects empty octets and any with a leading zero such as 01, while a lone 0 is
                // still accepted.
                if (octet.length() == 0 || octet.length() > 1 && octet.length() > 0
                        && kotlin.text.CharsKt.equals(octet.charAt(0), '0', false)) {
                    return null;
                }
                Integer octetValue = kotlin.text.StringsKt.toIntOrNull(octet);
                if (octetValue != null) {
                    int intValue = octetValue;
                    if (intValue >= 0 && intValue < 256) {
                        result = result << 8 | intValue;
                        continue;
                    }
                }
                return null;
            }
            return result;
        }
        return null;
    }
}
