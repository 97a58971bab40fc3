/*
 * Unchecked error signalling that encrypting a request failed; it carries no cause or message.
 */
package cn.galdetix.abase.exception;

public class EncryptionFailedException extends RuntimeException {
    public EncryptionFailedException() {
    }
}
