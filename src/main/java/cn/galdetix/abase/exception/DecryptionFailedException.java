/*
 * Unchecked error for a failed decryption; the cause constructor keeps the underlying key or
 * cipher error.
 */
package cn.galdetix.abase.exception;

public class DecryptionFailedException extends RuntimeException {
    public DecryptionFailedException() {
    }

    public DecryptionFailedException(Throwable cause) {
        super(cause);
    }
}
