// Cloud Code for the Dratelio Parse backend.
// Loaded by parse-server via the `cloud` option in ../index.js.

// STAND-IN FOR THE PUSH PROVIDER: a notice from one user to another is recorded as a SentPush
// row (fromUser, toUser, type, extra) and delivered to no device.
Parse.Cloud.define('sendPush', async (request) => {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'sign in to send a notice');
  }
  const { toUserId, type, extra } = request.params;
  const push = new Parse.Object('SentPush');
  push.set('fromUser', request.user);
  push.set('toUser', Parse.User.createWithoutData(toUserId));
  push.set('type', type);
  if (extra != null) push.set('extra', extra);
  await push.save(null, { useMasterKey: true });
  return 'sent';
});
