// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core.domain;

/** How the signer's identity is checked; only "not at all" is offered. */
public enum BJCAIdentityType {
    NoIdentity
}
