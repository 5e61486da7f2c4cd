/*
 * Reflection and ZIP helpers. findMethod and findField search a class and then its superclasses
 * for a declared member, make it accessible and throw zzbx when nothing matches. The invoke
 * helpers build on findMethod: they call the method, cast the result to the expected type and
 * rethrow any failure as zzbx. findZipEndRecord scans the tail of a file for the ZIP
 * end-of-central-directory record.
 */
package app.playcore;

import android.util.Pair;

import com.google.android.play.core.internal.zzbx;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public final class ReflectionUtils {
    public static Object invokeInstanceMethod(Object object, String methodName, Class returnType, Class parameterType, Serializable serializable) {
        Class[] parameterTypes = { parameterType };
        Method method = findMethod(object.getClass(), methodName, parameterTypes);

        try {
            // The cast sits inside the try, so a wrong return type is reported as zzbx just like a
            // failed invocation, while a null result passes through.
            return returnType.cast(method.invoke(object, serializable));
        } catch (Exception e) {
            throw new zzbx(String.format("Failed to invoke method %s on an object of type %s", methodName, object.getClass()), e);
        }
    }

    public static Object invokeWithFiles(Object object, String methodName, Class classA, ArrayList arrayList, File file, Class cls, ArrayList arrayList2) {
        Class[] parameterTypes = { classA, File.class, cls };
        Method delegatedMethod = findMethod(object.getClass(), methodName, parameterTypes);
        try {
            return Object[].class.cast(delegatedMethod.invoke(object, arrayList, file, arrayList2));
        } catch (Exception e) {
            throw new zzbx(String.format("Failed to invoke method %s on an object of type %s", methodName, object.getClass()), e);
        }
    }

    public static Pair findZipEndRecord(RandomAccessFile randomAccessFile, int minZip64EndInfoLength) throws IOException {
        long fileLength = randomAccessFile.length();
        if (fileLength < 22L) {
            return null;
        }

        // The record is 22 bytes plus a comment, so at most minZip64EndInfoLength extra bytes
        // before it are read. For example, a 1000-byte file with 65535 reads the whole file from
        // offset 0.
        int minZipEndDataLength = (int) Math.min(minZip64EndInfoLength, fileLength - 22);
        ByteBuffer byteBuffer = ByteBuffer.allocate(minZipEndDataLength + 22);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        long byteBufferFileStartOffset = fileLength - byteBuffer.capacity();
        randomAccessFile.seek(byteBufferFileStartOffset);
        randomAccessFile.readFully(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.capacity());

        checkLittleEndian(byteBuffer);
        int byteBufferLength = byteBuffer.capacity();
        int zipEndFileStartOffset = -1;
        if (byteBufferLength >= 22) {
            int maxZipEntsLengthInEndRecord = byteBufferLength - 22;
            int maxCommentLength = Math.min(maxZipEntsLengthInEndRecord, 65535);
            // The scan runs backward from the last place a 22-byte record fits. i counts the bytes
            // after that place, so i = 0 means a record with no comment that ends exactly at end
            // of file.
            for (int i = 0; i <= maxCommentLength; i++) {
                int zipEndRecordOffset = maxZipEntsLengthInEndRecord - i;
                int zipEndDelimiter = byteBuffer.getInt(zipEndRecordOffset);
                if (zipEndDelimiter == 101010256) {
                    int zipEndRecordCommentLength = byteBuffer.getShort(zipEndRecordOffset + 20);
                    // A signature match counts only if the record's comment length equals i, so
                    // the comment runs exactly to end of file. getShort is signed, and the (char)
                    // cast makes the value unsigned: a stored 40000 reads as -25536 and compares
                    // as 40000.
                    if ((char) zipEndRecordCommentLength == i) {
                        zipEndFileStartOffset = zipEndRecordOffset;
                        break;
                    }
                }
            }
        }

        // The method returns null both for files under 22 bytes and when no candidate passes the
        // comment-length check.
        if (zipEndFileStartOffset == -1) {
            return null;
        }

        ((Buffer) byteBuffer).position(zipEndFileStartOffset);
        ByteBuffer sliceZipEnd = byteBuffer.slice();
        sliceZipEnd.order(ByteOrder.LITTLE_ENDIAN);
        // The pair holds a little-endian view from the record to end of file, together with the
        // record's absolute offset in the file.
        long zipEndStartOffset = byteBufferFileStartOffset + zipEndFileStartOffset;
        return Pair.create(sliceZipEnd, zipEndStartOffset);
    }

    public static Object invokeIsDexOptNeeded(Class type, String fileName) {
        // isDexOptNeeded is invoked with a null receiver, so it must be static, and findMethod
        // needs an exact String parameter.
        Method isDexOptNeededMethod = findMethod(type, "isDexOptNeeded", String.class);
        try {
            return Boolean.class.cast(isDexOptNeededMethod.invoke(null, fileName));
        } catch (Exception e) {
            throw new zzbx(String.format("Failed to invoke static method %s on type %s", "isDexOptNeeded", type), e);
        }
    }

    public static void checkLittleEndian(ByteBuffer byteBuffer) {
        if (byteBuffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    public static Field findField(Object object, String fieldName) {
        Class objectClass = object.getClass();
        do {
            if (objectClass == null)
                break;

            try {
                Field declaredField = objectClass.getDeclaredField(fieldName);
                // Only declared fields are searched, class by class from the runtime type upward,
                // so a subclass field hides a superclass field of the same name, and interfaces
                // are never visited.
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }

                return declaredField;
            } catch (NoSuchFieldException e) {
                objectClass = objectClass.getSuperclass();
            }
        } while (true);

        throw new zzbx(String.format("Failed to find a field named %s on an object of instance %s", fieldName, object.getClass().getName()));
    }

    public static Method findMethod(Class cls, String methodName, Class... objects) {
        Class objectClass = cls;
        while (objectClass != null) {
            try {
                // getDeclaredMethod matches parameter types exactly, so a subtype or a boxed type
                // does not match. The first class in the chain that declares the method wins.
                Method declaredMethod = objectClass.getDeclaredMethod(methodName, objects);
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                return declaredMethod;
            } catch (NoSuchMethodException e) {
                objectClass = objectClass.getSuperclass();
            }
        }
        throw new zzbx(String.format("Could not find a method named %s with parameters %s in type %s", methodName, Arrays.asList(objects), cls));
    }
}
