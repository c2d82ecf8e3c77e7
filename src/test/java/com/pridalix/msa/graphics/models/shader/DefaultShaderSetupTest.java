/*
 * Checks that DefaultShaderSetup, given the base path of s.vertex and s.fragment and a file of
 * extra GLSL functions, puts those functions right after the #version line.
 */
package com.pridalix.msa.graphics.models.shader;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.pridalix.msa.GameDriver;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultShaderSetupTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void functionsGoAfterADirectiveOnTheFirstLine() throws Exception {
		// No application is started here, so Gdx.files is set by hand for the setup to read the
		// shader files.
		Gdx.files = new Lwjgl3Files();
		String main = "#version 100\nvoid main() {}\n";
		Files.writeString(dir.newFile("s.vertex").toPath(), main);
		Files.writeString(dir.newFile("s.fragment").toPath(), main);
		File f = dir.newFile("f.glsl");
		Files.writeString(f.toPath(), "float f() { return 1.0; }\n");
		DefaultShaderSetup setup = new DefaultShaderSetup(new File(dir.getRoot(), "s").getPath(), 5, f.getPath());
		// The assembled vertex source is read by name through GameDriver.get.
		assertEquals("#version 100\nfloat f() { return 1.0; }\nvoid main() {}\n", GameDriver.get(setup, "originalVertexShader"));
	}
}
