package app.cell;

public final class ByteTransformer extends BaseCodec {

    @Override
    public final byte[] transform(byte[] data) {
        // Hands the whole array to ByteEncoder.convert and returns its result directly.
        return ByteEncoder.convert(data);
    }

}
