/*
 * Encrypts and decrypts text according to a SecurityParam; the isForceByLocal overloads take one
 * extra int setting for the same operation.
 */
package com.quaralia.platform.service.providers;

import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.platform.service.providers.base.IProvider;

public interface ISecurityProvider extends IProvider {
    String encrypt(String clearText, SecurityParam param);

    String encrypt(String clearText, SecurityParam param, int isForceByLocal);

    String decrypt(String secretText, SecurityParam param);

    String decrypt(String secretText, SecurityParam param, int isForceByLocal);
}
