// STAND-IN FOR THE MAIL PROVIDER: this adapter records and delivers nothing.
// No mail ever leaves the machine. Each mail Parse Server would send is saved
// as a row of the Parse class `SentMail` (to, kind, subject, link, text) using
// the master key, so tests can read it back (e.g. to follow a verification link).

function createMailAdapter({ serverURL, appId, masterKey }) {
  async function record(mail) {
    try {
      const res = await fetch(`${serverURL}/classes/SentMail`, {
        method: 'POST',
        headers: {
          'X-Parse-Application-Id': appId,
          'X-Parse-Master-Key': masterKey,
          'Content-Type': 'application/json',
        },
        body: JSON.stringify(mail),
      });
      if (!res.ok) console.error('mail stand-in: could not record mail:', res.status, await res.text());
    } catch (e) {
      console.error('mail stand-in: could not record mail:', e);
    }
  }

  const userMail = (kind, subject) => ({ link, appName, user }) =>
    record({ to: user.get('email'), kind, subject: `${subject} (${appName})`, link, text: link });

  return {
    sendVerificationEmail: userMail('verification', 'Verify your email'),
    sendPasswordResetEmail: userMail('passwordReset', 'Reset your password'),
    sendMail: ({ to, subject, text }) => record({ to, kind: 'mail', subject, text }),
  };
}

module.exports = { createMailAdapter };
