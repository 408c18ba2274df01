/*
 * Part of the replacement of the server for local runs and tests (see StubServer): the file
 * manager's UploadHandler and DownloadHandler, the report service sincronizarDocumentos (a PDF
 * filed in the filing), and the small sample files (PNG, PDF, MP3) made in code for the seed.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

final class FileManager {

    private FileManager() {
    }

    static void register(StubServer s) {
        // multipart part UploadFile (UploadDocuments) or file (httpmime); functionality=temporal keeps
        // it apart for upload_document, documentManagement with directlyFiling=yes files it in the
        // filing whose number is given. The answer is the stored path, as plain text.
        s.fn("/UploadHandler", r -> {
            StubServer.Part part = null;
            for (StubServer.Part p : r.parts) {
                if (p.filename != null && (part == null || "UploadFile".equals(p.name) || "file".equals(p.name))) part = p;
            }
            if (part == null) return StubServer.Reply.text(400, "Sin archivo");
            String name = StubServer.clean(r.p("name").isEmpty() ? part.filename : r.p("name"));
            if (r.p("functionality").equals("temporal")) {
                String path = "temporal/" + s.nextId() + "/" + name;
                s.put(path, part.data);
                return StubServer.Reply.text(200, path);
            }
            String path = s.save(name, part.data);
            JSONObject f = r.p("directlyFiling").equals("yes") ? StubServer.first(Filings.live(s), "number", r.p("number")) : null;
            if (f != null) s.document(f, path, name, StubServer.type(name), part.data.length, f.optLong("token"));
            return StubServer.Reply.text(200, path);
        });
        s.fn("/DownloadHandler", r -> {
            byte[] data = s.get(r.p("file"));
            return data == null ? StubServer.Reply.text(404, "Archivo no encontrado")
                    : new StubServer.Reply(200, StubServer.type(r.p("file")), data);
        });
        // the report of reportType for the filing radicadoId, from the debtor and endorsement fields
        s.fn("/sincronizarDocumentos", r -> {
            JSONObject f = StubServer.byId(s.filings, r.n("radicadoId"));
            if (f == null) f = StubServer.first(s.filings, "number", r.p("radicadoId"));
            if (f == null) return StubServer.fail("Radicado desconocido");
            List<String> lines = new ArrayList<String>();
            lines.add("Reporte " + r.p("reportType"));
            lines.add("Radicado: " + f.optString("number") + " - " + f.optString("name"));
            lines.add("Producto: " + r.p("productId") + "  Solicitud: " + r.p("requestId"));
            lines.add("Asesor: " + r.p("assessorEmail") + "  Oficina: " + r.p("officeNumber"));
            lines.add("Deudor: " + r.p("debtorIdentificationType") + " " + r.p("debtorIdentification") + " " + r.p("debtorLastname"));
            String[] numbers = {"One", "Two", "Three", "Four"};
            for (int i = 0; i < numbers.length; i++) {
                String prefix = "endorsement" + numbers[i];
                if (!r.p(prefix + "Identification").isEmpty()) {
                    lines.add("Codeudor " + (i + 1) + ": " + r.p(prefix + "IdentificationType") + " "
                            + r.p(prefix + "Identification") + " " + r.p(prefix + "Lastname"));
                }
            }
            byte[] pdf = pdf(lines);
            String name = StubServer.clean("reporte_" + r.p("reportType") + ".pdf");
            String path = s.save(name, pdf);
            s.document(f, path, name, "application/pdf", pdf.length, f.optLong("token"));
            return StubServer.ok().put("path", path);
        });
    }

    /** A small file of the kind its name says, for the seed's documents. */
    static byte[] sample(String name, String label) throws IOException {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return png(64, 48, name.hashCode() & 0x7F7F7F);
        if (n.endsWith(".pdf")) {
            List<String> lines = new ArrayList<String>();
            lines.add(name);
            lines.add(label);
            return pdf(lines);
        }
        if (n.endsWith(".mp3")) {
            ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
            mp3.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
            for (int i = 0; i < 4; i++) {
                mp3.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64});
                mp3.write(new byte[413]);
            }
            return mp3.toByteArray();
        }
        return label.getBytes(StandardCharsets.UTF_8);
    }

    /** A checkered PNG image (colour and white squares). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int c = (x / 16 + y / 16) % 2 == 0 ? rgb : 0xFFFFFF;
                raw.write(c >> 16 & 255);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A one-page PDF showing the lines (ASCII; other characters become '?'). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(")
                    .replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
