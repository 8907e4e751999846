/*
 * Registers the album_data attachment, which keeps each player's PlayerAlbumData under the
 * cromatica namespace.
 */
package org.obdavo.cromatica.registry;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.obdavo.cromatica.data.album.PlayerAlbumData;

public class ModAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "cromatica");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerAlbumData>> ALBUM_DATA =
            ATTACHMENT_TYPES.register("album_data",
                    () -> AttachmentType.builder(PlayerAlbumData::new)
                            .serialize(PlayerAlbumData.CODEC)
                            .copyOnDeath()
                            .build()
            );
}
