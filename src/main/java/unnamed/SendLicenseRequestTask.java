/*
 * Sends a license request for a map as a binary SMS, then leaves the map list. The request is
 * built from the map's content id, license id and remote key number, then encrypted. It is wrapped
 * in a packet of kind 512 and written as kind and length shorts followed by the payload.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SendLicenseRequestTask extends BackgroundTask
{
	private final LicenseRequestListener owner;

	SendLicenseRequestTask(LicenseRequestListener owner, String error)
	{
		super(error);

		this.owner = owner;
	}

	public final void execute() throws IOException
	{
		LicenseRequest req = new LicenseRequest(LicenseRequestListener.getLicense(owner).getMapInfo().contentId, LicenseRequestListener.getLicense(owner).getMapInfo().licenseId,
				LicenseRequestListener.getLicense(owner).getMapInfo().remoteKeyNr);

		byte data[] = req.toEncryptedBytes();

		SmsHandler sms = SmsHandler.getInstance();

		SizedPacket p = new SizedPacket((short) 512, data);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		DataOutputStream dos = PluginBase.toDataOutput(bos);

		dos.writeShort(p.kind);
		dos.writeShort(p.length);
		bos.write(p.payload);

		data = bos.toByteArray();

		sms.sendBinary(data, "+430000000000");

		LicenseRequestListener.getOwnerTask(owner).owner.goBack();
	}

}
