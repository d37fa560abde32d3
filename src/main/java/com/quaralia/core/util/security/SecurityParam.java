package com.quaralia.core.util.security;

/**
 * How request params are encrypted: type 0 none, 1 AES (key, iv), 2 SM2 (public key).
 */
public class SecurityParam {
    private final int securityType;
    private final String[] securityParams;

    public SecurityParam(int securityType, String[] securityParams) {
        this.securityType = securityType;
        this.securityParams = securityParams;
    }

    public int getSecurityType() {
        return securityType;
    }

    public String[] getSecurityParams() {
        return securityParams;
    }

    public boolean isSecurityEnable() {
        return securityType == 1 || securityType == 2;
    }
}
