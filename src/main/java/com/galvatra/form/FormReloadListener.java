/*
 * Loads every JSON file under the tenkaichi_forms data-pack folder on each resource reload. It
 * hands them to FormRegistry.applyServer, which replaces the server forms.
 */
package com.galvatra.form;

import com.galvatra.Tenkaichi;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.profiling.ProfilerFiller;

public final class FormReloadListener extends SimpleJsonResourceReloadListener<JsonElement> {
    public static final Identifier ID = Tenkaichi.id("forms");

    public FormReloadListener() {
        super(ExtraCodecs.JSON, FileToIdConverter.json("tenkaichi_forms"));
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> preparations, ResourceManager manager, ProfilerFiller profiler) {
        Map<String, JsonElement> raw = new LinkedHashMap<>();
        // Identifier.toString gives namespace:path, so a file ssj.json in namespace galvatra
        // becomes the form id galvatra:ssj.
        preparations.forEach((id, json) -> raw.put(id.toString(), json));
        FormRegistry.applyServer(raw);
    }
}
