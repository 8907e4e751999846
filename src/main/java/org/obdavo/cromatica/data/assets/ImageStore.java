package org.obdavo.cromatica.data.assets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Almacen en disco de las imagenes personalizables: fondos, reversos,
 * sobres y portadas.
 */
public final class ImageStore {

    /** Limite duro de lectura por imagen (margen sobre el maximo configurable). */
    public static final int MAX_READ_BYTES = 8_388_608;

    private static final byte[] PNG_SIGNATURE = {
        (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A
    };

    private ImageStore() {}

    public static Path root() {
        return FMLPaths.CONFIGDIR.get().resolve("cromatica");
    }

    public static Path dir(ImageKind kind) {
        return root().resolve(kind.folder());
    }

    public static Path file(ImageKind kind, String id) {
        return dir(kind).resolve(id + ".png");
    }

    public static boolean exists(ImageKind kind, String id) {
        // The id is not normalized here, so "x.png" fails the check even if x.png exists.
        return ImageKind.isSafeId(id) && Files.isRegularFile(file(kind, id));
    }

    /**
     * Lee una imagen personalizada. Devuelve {@code null} si no existe, el id
     * no es seguro, supera el limite de tamano o falla la lectura.
     */
    public static byte[] read(ImageKind kind, String id) {
        String clean = ImageKind.normalizeId(id);
        if (!ImageKind.isSafeId(clean)) {
            return null;
        }
        Path file = file(kind, clean);
        try {
            // The size is checked before reading so an oversized file is never loaded into memory.
            if (!Files.isRegularFile(file) || Files.size(file) > MAX_READ_BYTES) {
                return null;
            }
            return Files.readAllBytes(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Valida una imagen antes de escribirla en disco: debe ser un PNG
     * (firma + cabecera IHDR con dimensiones dentro de los maximos).
     *
     * @return null si es valida, o el mensaje de rechazo
     */
    public static String validate(ImageKind kind, byte[] data, int maxBytes) {
        // 33 bytes is the minimum for signature (8), IHDR length and type (8), IHDR data (13) and
        // CRC (4), so the reads at offsets 12..23 cannot go out of bounds.
        if (data == null || data.length < 33) {
            return "El archivo no es un PNG valido.";
        }
        // Sizes are shown in whole KB by integer division: 1,500,000 bytes shows as 1464 KB.
        if (data.length > maxBytes) {
            return "La imagen pesa " + (data.length / 1024) + " KB; el maximo es "
                + (maxBytes / 1024) + " KB.";
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[i] != PNG_SIGNATURE[i]) {
                return "El archivo no es un PNG valido.";
            }
        }
        // El primer chunk debe ser IHDR: tipo en 12..15, seguido de ancho y alto.
        if (data[12] != 'I' || data[13] != 'H' || data[14] != 'D' || data[15] != 'R') {
            return "El PNG no tiene cabecera IHDR.";
        }
        // Big-endian, as PNG stores it; width and height are read from offsets 16 and 20.
        int width = readInt(data, 16);
        int height = readInt(data, 20);
        // A value with the top bit set reads as negative and is rejected by the lower bound of 8.
        if (width < 8 || height < 8 || width > kind.maxWidth() || height > kind.maxHeight()) {
            return "Dimensiones invalidas (" + width + "x" + height + "). "
                + "Maximo " + kind.maxWidth() + "x" + kind.maxHeight() + ".";
        }
        return null;
    }

    private static int readInt(byte[] d, int offset) {
        // Each byte is masked with 0xFF so sign extension does not corrupt the result.
        return ((d[offset] & 0xFF) << 24) | ((d[offset + 1] & 0xFF) << 16)
            | ((d[offset + 2] & 0xFF) << 8) | (d[offset + 3] & 0xFF);
    }

    /** Guarda una imagen de forma atomica (tmp + move). */
    public static void write(ImageKind kind, String id, byte[] data) throws IOException {
        // The id is not checked here; callers must pass one that has already been validated.
        Path target = file(kind, id);
        Files.createDirectories(target.getParent());
        // The temp file sits in the same folder so the move stays on one filesystem and replaces
        // the target in one step; readers never see a half-written PNG.
        Path tmp = target.resolveSibling(id + ".png.tmp");
        Files.write(tmp, data);
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Ids ordenados de las imagenes personalizadas de este tipo. */
    public static List<String> list(ImageKind kind) {
        Path dir = dir(kind);
        if (!Files.isDirectory(dir)) {
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            // Only files named <id>.png, the name read looks up, whose ids pass isSafeId are listed,
            // so every listed id can be read back with read.
            files.filter(Files::isRegularFile).forEach(path -> {
                String name = path.getFileName().toString();
                if (name.endsWith(".png")) {
                    String id = name.substring(0, name.length() - 4);
                    if (ImageKind.isSafeId(id)) {
                        ids.add(id);
                    }
                }
            });
        } catch (IOException ignored) {
            // Lista vacia ante un IO roto.
        }
        // Sorted by String order, so uppercase ids come before lowercase ones.
        Collections.sort(ids);
        return ids;
    }
}
