package org.obdavo.cromatica.data.series;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.neoforged.fml.loading.FMLPaths;

import org.obdavo.cromatica.Cromatica;

/**
 * Copia los archivos por defecto a la config si todavia no existen.
 *
 * <p>Principio: "si ya esta, no se toca". Si un archivo se ha borrado a mano,
 * vuelve a copiarse en la siguiente instalacion.</p>
 *
 * <p>Los archivos por defecto salen del classpath, en la carpeta
 * {@code cromatica_defaults/}:</p>
 * <pre>
 *   cromatica_defaults/series/&lt;serie&gt;/cards.json       -> config/cromatica/series/&lt;serie&gt;/cards.json
 *   cromatica_defaults/series/&lt;serie&gt;/categories.json  -> config/cromatica/series/&lt;serie&gt;/categories.json
 *   cromatica_defaults/fondos/&lt;id&gt;.png                -> config/cromatica/fondos/&lt;id&gt;.png
 *   cromatica_defaults/album/&lt;id&gt;.png                 -> config/cromatica/album/&lt;id&gt;.png
 * </pre>
 */
public final class DefaultSeriesInstaller {

    /** Series que se instalan por defecto. */
    private static final String[] BUNDLED_SERIES = {"vanilla"};

    /**
     * Todos los fondos por defecto. Deben coincidir con los recursos de
     * {@code cromatica_defaults/fondos/}.
     */
    private static final String[] BUNDLED_BACKGROUNDS = {
            "cave.png", "cherry_grove.png", "crimson_forest.png", "dark_forest.png", "deep_dark.png",
            "desert.png", "end.png", "forest.png", "frozen_peaks.png", "jungle.png",
            "mangrove_swamp.png", "mushroom_fields.png", "nether.png", "ocean.png", "plains.png",
            "savana.png", "snowy_taiga.png", "swamp.png", "warped_forest.png",
    };

    /** Imagenes del album por defecto. Deben coincidir con
     *  {@code cromatica_defaults/album/}. */
    private static final String[] BUNDLED_ALBUM_IMAGES = {
            "fondoserievanilla.png", "portadaserievanilla.png",
    };

    private DefaultSeriesInstaller() {
    }

    /**
     * Instala (si faltan) las series por defecto, los fondos y las imagenes
     * del album.
     */
    public static void installMissingDefaults() {
        // Every file is checked on its own, so a single deleted file is restored without touching
        // the others. Failures are logged and never thrown, and the remaining installs still run.
        for (String namespace : BUNDLED_SERIES) {
            installSeriesFiles(namespace);
        }
        installBackgrounds();
        installAlbumImages();
    }

    /** Asegura que la carpeta de la serie y su {@code cards.json} / {@code categories.json} existan. */
    private static void installSeriesFiles(String namespace) {
        Path targetDir = FMLPaths.CONFIGDIR.get().resolve("cromatica").resolve("series").resolve(namespace);
        copyIfMissing("cromatica_defaults/series/" + namespace + "/cards.json", targetDir, targetDir.resolve("cards.json"));
        // Si el recurso no existe en el classpath, copyIfMissing solo deja un aviso en el log.
        copyIfMissing("cromatica_defaults/series/" + namespace + "/categories.json", targetDir, targetDir.resolve("categories.json"));
    }

    /** Asegura que todas las imagenes de fondo por defecto existan en {@code config/cromatica/fondos/}. */
    private static void installBackgrounds() {
        Path targetDir = FMLPaths.CONFIGDIR.get().resolve("cromatica").resolve("fondos");
        for (String fileName : BUNDLED_BACKGROUNDS) {
            Path targetFile = targetDir.resolve(fileName);
            copyIfMissing("cromatica_defaults/fondos/" + fileName, targetDir, targetFile);
        }
    }

    /** Asegura que las imagenes por defecto del album existan en {@code config/cromatica/album/}. */
    private static void installAlbumImages() {
        Path targetDir = FMLPaths.CONFIGDIR.get().resolve("cromatica").resolve("album");
        for (String fileName : BUNDLED_ALBUM_IMAGES) {
            Path targetFile = targetDir.resolve(fileName);
            copyIfMissing("cromatica_defaults/album/" + fileName, targetDir, targetFile);
        }
    }

    /**
     * Copia un recurso del classpath a un destino SOLO si ese archivo todavia
     * no existe.
     *
     * @param resourcePath ruta del recurso en el classpath, con {@code /}
     * @param targetDir    carpeta donde copiarlo (se crea si falta)
     * @param targetFile   archivo concreto a comprobar/crear dentro de targetDir
     */
    private static void copyIfMissing(String resourcePath, Path targetDir, Path targetFile) {
        // Existence is checked before opening the resource, so edits the user has made are never
        // overwritten.
        if (Files.exists(targetFile)) {
            return; // si ya esta, no se toca
        }
        try (InputStream in = DefaultSeriesInstaller.class.getClassLoader().getResourceAsStream(resourcePath)) {
            // A missing bundled resource only produces a warning. A stale name in the arrays above
            // therefore installs nothing and does not stop start-up.
            if (in == null) {
                Cromatica.LOGGER.warn("No se encontro el recurso por defecto '{}' (revisa que exista en src/main/resources/{})",
                        resourcePath, resourcePath);
                return;
            }
            // The directory is created only when there is something to copy, so a missing resource
            // never leaves an empty folder behind.
            Files.createDirectories(targetDir);
            // REPLACE_EXISTING covers the file appearing between the exists check and the copy;
            // without it Files.copy would throw FileAlreadyExistsException.
            Files.copy(in, targetFile, StandardCopyOption.REPLACE_EXISTING);
            Cromatica.LOGGER.info("Recurso por defecto instalado: {}", targetFile);
        } catch (IOException e) {
            // An I/O failure is logged and swallowed, so one unwritable file does not abort the
            // rest of the installation.
            Cromatica.LOGGER.error("No se pudo instalar el recurso por defecto '{}' en {}", resourcePath, targetFile, e);
        }
    }
}
