// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core;

public class Signer {
    final String name;
    final String id;
    final SignerCardType cardType;

    public Signer(String name, String id, SignerCardType cardType) {
        this.name = name;
        this.id = id;
        this.cardType = cardType;
    }

    public enum SignerCardType {
        TYPE_IDENTITY_CARD
    }
}
