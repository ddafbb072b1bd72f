package com.fr.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * SecureRandom that produces bytes from SHA digests of an internal state. Reseeding mixes the old
 * state into the new one. Each output step adds the digest back into the state with carry.
 */
public final class FineSecureRandom
        extends SecureRandom
        implements Serializable
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final int DIGEST_SIZE = 20;

    //~ Instance fields ------------------------------------------------------------------------------------------------
    private transient MessageDigest digest;

    /**
     * Digest of the seed, 20 bytes. Each nextBytes round hashes it and then advances it.
     */
    private byte[] state;
    /**
     * Last digest output. Bytes already handed out are zeroed, so only the unconsumed tail holds
     * data.
     */
    private byte[] remainder;
    /**
     * Count of bytes of remainder already consumed, kept in 0..19. Unused bytes start at this
     * index.
     */
    private int remCount;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public FineSecureRandom(byte[] seed)
    {

        this.init(seed);
    }

    private void init(byte[] seed)
    {

        if (seed == null) {
            throw new IllegalArgumentException();
        }

        try {
            // Prefers the "SUN" provider. Falls back to any provider that offers "SHA".
            this.digest = MessageDigest.getInstance("SHA", "SUN");
        }
        catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            // don't put out a stack trace on the effort.
            try {
                this.digest = MessageDigest.getInstance("SHA");
            }
            catch (NoSuchAlgorithmException ex) {
                // couldn't create either... die.
                throw new RuntimeException("internal error: SHA-1 not available.", ex);
            }
        }

        // State is null here, so the first state is just the digest of the seed.
        setSeed(seed);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public byte[] generateSeed(int numBytes)
    {
        // Drawn from this generator's own stream, not from a separate entropy source.
        byte[] seed = new byte[numBytes];
        nextBytes(seed);
        return seed;
    }

    public void setSeed(long seed)
    {
        // A zero seed is ignored. Any other value is fed in as 8 little-endian bytes.
        if (seed != 0) {
            setSeed(longToByteArray(seed));
        }
    }

    /**
     * New state is SHA(old state followed by seed). The old array is zeroed once it has been
     * hashed in.
     */
    public synchronized void setSeed(byte[] seed)
    {
        if (this.state != null) {
            // stir existing state
            this.digest.update(this.state);

            // zero out old state
            Arrays.fill(this.state, (byte) 0);
        }

        // set new state
        this.state = this.digest.digest(seed);
    }

    private void updateState(
            byte[] state,
            byte[] output)
    {
        // Starting the carry at 1 makes each round add output plus one to the state.
        int last = 1;
        boolean changed = false;

        for (int i = 0; i < state.length; i++) {
            // add with carry
            int t = state[i] + output[i] + last;
            byte v = (byte) t;

            changed |= state[i] != v;

            state[i] = v;
            last = t >> 8;
        }

        // make sure the state always changes
        if (!changed) {
            // Forces a change so the next digest differs from this one.
            state[0]++;
        }
    }

    /**
     * fill the passed in byte array with random data.
     *
     * @param bytes array to be filled.
     */
    public synchronized void nextBytes(byte[] bytes)
    {
        int offset = 0;

        byte[] output = this.remainder;
        int toCopy;
        int last = this.remCount;

        if (last > 0) {
            // Takes no more than the caller still needs, and no more than the unused bytes left in
            // the remainder.
            toCopy = Math.min(bytes.length - offset, DIGEST_SIZE - last);

            // process the remainder (output from previous run)
            for (int i = 0; i != toCopy; i++) {
                bytes[offset++] = output[last];
                output[last++] = 0;    // clear the output data as we copy it.
            }
            this.remCount += toCopy;
        }

        while (offset < bytes.length) {
            // update state
            this.digest.update(this.state);

            // calculate next digest
            output = this.digest.digest();

            // update state
            this.updateState(this.state, output);

            int rem = bytes.length - offset;

            toCopy = rem > DIGEST_SIZE ? DIGEST_SIZE : rem;

            // copy the output to the caller's array.
            for (int i = 0; i != toCopy; i++) {
                bytes[offset++] = output[i];
                output[i] = 0;         // clear output data as we copy it.
            }

            this.remCount += toCopy;
        }

        this.remainder = output;
        // Example: 25 bytes requested from a fresh state. Two digests are used and remCount
        // reaches 25, then 25 % 20 = 5. The next call resumes at index 5 of the second digest.
        this.remCount %= DIGEST_SIZE;
    }

    //~ Other Methods --------------------------------------------------------------------------------------------------

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        // The digest is transient, so it is rebuilt here. State and remainder come back from the
        // stream.
        in.defaultReadObject();

        try {
            this.digest = MessageDigest.getInstance("SHA", "SUN");
        }
        catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            // don't put out a stack trace on the effort.
            try {
                this.digest = MessageDigest.getInstance("SHA");
            }
            catch (NoSuchAlgorithmException ex) {
                // couldn't create either... die.
                throw new RuntimeException("internal error: SHA-1 not available.", ex);
            }
        }
    }

    private byte[] longToByteArray(long value)
    {
        // Little-endian: 0x0102 becomes {0x02, 0x01, 0, 0, 0, 0, 0, 0}.
        byte[] b = new byte[8];
        long v = value;

        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) v;
            v >>= 8;
        }

        return b;
    }
}
