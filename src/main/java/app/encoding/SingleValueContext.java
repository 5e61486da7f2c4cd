/*
 * Value context that accepts exactly one value and passes it to the EncoderWriter. Each call uses
 * whatever fieldDescriptor and inline hold at that moment. Strings go to writeString and booleans
 * to writeInt.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public final class SingleValueContext implements encoding.ValueContext {
    public encoding.FieldSpec fieldDescriptor;
    /**
     * The first add in either overload sets this flag; any later add throws EncodingException, so
     * one instance serves a single value.
     */
    public boolean valueEncoded = false;
    public boolean inline = false;
    public final EncoderWriter writer;

    public SingleValueContext(EncoderWriter writer) {
        this.writer = writer;
    }

    @Override // encoding.ValueContext
    public final encoding.ValueContext add(String value) throws IOException {
        if (!this.valueEncoded) {
            this.valueEncoded = true;
            this.writer.writeString(this.fieldDescriptor, value, this.inline);
            return this;
        }
        throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }

    @Override // encoding.ValueContext
    public final encoding.ValueContext add(boolean value) throws IOException {
        if (!this.valueEncoded) {
            this.valueEncoded = true;
            // A boolean is written as the int 1 for true and 0 for false.
            this.writer.writeInt(this.fieldDescriptor, value ? 1 : 0, this.inline);
            return this;
        }
        throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
}
